// Stand-in for Firebase Auth's UserInfo: only named as a type by FirebaseUser.
package com.google.firebase.auth;

public interface UserInfo {
}
