package io.belnetia.menu;

import io.belnetia.pojo.item.ColorItem;

import java.util.ArrayList;

final class ColorItemListToken extends b.c.b.c.a_2<ArrayList<ColorItem>> {
}
