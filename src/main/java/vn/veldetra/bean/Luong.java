/*
 * Named entry with an ID and a person list that starts empty, so callers can add to it without a
 * null check; toString returns the name.
 */
package vn.veldetra.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Giai quyet xu ly
 */
public class Luong {

    public String name;
    public String ID;
    public List<Person> listPerson = new ArrayList<>();

    @Override
    public String toString() {
        return name;
    }
}
