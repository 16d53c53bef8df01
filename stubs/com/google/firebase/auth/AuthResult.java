// Stand-in for Firebase Auth's AuthResult: the outcome of a successful sign-up.
package com.google.firebase.auth;

/**
 * A class here, while Firebase Auth declares AuthResult as an interface.
 */
public class AuthResult {
    AuthResult() {
    }
}
