/**
 * The app's tests. Conscrypt is off: the stand-in backend runs in the same JVM, and its JDK TLS
 * server can't start once Conscrypt is the first security provider.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.elverix.qushan;

import org.robolectric.annotation.ConscryptMode;
