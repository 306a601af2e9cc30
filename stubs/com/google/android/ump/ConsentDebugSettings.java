// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform, not served here): only the members this project calls.
package com.google.android.ump;

public class ConsentDebugSettings {
}
