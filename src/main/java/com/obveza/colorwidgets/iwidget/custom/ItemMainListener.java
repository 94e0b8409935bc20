/*
 * Callback that receives the type code of a tapped item.
 */
package com.obveza.colorwidgets.iwidget.custom;

public interface ItemMainListener {
    void onItemMainResult(int type);
}
