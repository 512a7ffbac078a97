/* Stand-in for the Linphone engine's checked exception (not served). */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
}
