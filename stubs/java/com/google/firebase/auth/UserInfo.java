// Stand-in for Firebase Authentication's UserInfo: which provider an account signs in with.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
