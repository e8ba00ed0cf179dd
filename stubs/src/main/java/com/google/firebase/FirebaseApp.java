// Stand-in for the Firebase app handle: only named as a type by FirebaseUser.
package com.google.firebase;

public class FirebaseApp {
}
