// Stand-in for the list adapter helper library (com.chad.library): an item that names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
