// Stand-in for Firebase Auth's AuthResult: only named as the type of a sign-in task.
package com.google.firebase.auth;

public interface AuthResult {
}
