/*
 * Exposes the Apache Commons IO stream helpers, such as toString, under this package.
 */
package vn.veldetra.common;

public class IOUtils extends org.apache.commons.io.IOUtils {
}
