/*
 * Generic persistence contract: insert one or many elements, update and delete them.
 */
package de.i42.notfallapp2.core.model;

import java.util.List;

public interface BaseDao<T> {

    void insert(T element);
    void insert(List<T> element);

    void update(T element);

    void delete(T element);

}
