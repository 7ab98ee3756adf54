// Stand-in for Google's User Messaging Platform (consent SDK): consent is not required here.
package com.google.android.ump;

/**
 * Carries no code or message here, unlike the real error.
 */
public class FormError {
}
