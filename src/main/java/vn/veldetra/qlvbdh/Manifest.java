/*
 * Holds the app's cloud-to-device message permission name as a string constant.
 */
package vn.veldetra.qlvbdh;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "vn.vnptit.iofficev3.permission.C2D_MESSAGE";
  }
}
