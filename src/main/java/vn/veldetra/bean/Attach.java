/*
 * Holds an attachment's name and source, and getText1 returns the name as its display text.
 */
package vn.veldetra.bean;

import java.io.Serializable;

public class Attach extends AdapterItem implements Serializable {
    public String name = "", source = "";

    @Override
    public String getText1() {
        return this.name;
    }
}
