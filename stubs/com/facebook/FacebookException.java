// Stand-in for the Facebook SDK (FacebookException) so that the app runs without the real service.
package com.facebook;

public class FacebookException extends RuntimeException {
}
