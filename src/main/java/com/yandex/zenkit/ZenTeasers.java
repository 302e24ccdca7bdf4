/*
 * Indexed collection of teasers with a size and an id of its own.
 */
package com.yandex.zenkit;

public interface ZenTeasers {
    int getSize();

    ZenTeaser getTeaser(int index);

    String getUniqueID();
}
