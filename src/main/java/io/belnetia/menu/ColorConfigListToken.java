package io.belnetia.menu;

import io.belnetia.pojo.ThemeEntry;

import java.util.ArrayList;

final class ColorConfigListToken extends b.c.b.c.a_2<ArrayList<ThemeEntry>> {
}
