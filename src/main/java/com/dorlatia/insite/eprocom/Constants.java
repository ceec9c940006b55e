/*
 * An empty final class: it declares no members and cannot be subclassed.
 */
package com.dorlatia.insite.eprocom;

public final class Constants {
}
