/*
 * A titled group of consultant items forming one expandable list section.
 */
package de.i42.notfallapp2.consulting.entity;

import java.util.List;

public interface ConsultantSection {

    String getTitle();

    List<ConsultantItem> getItems();
}
