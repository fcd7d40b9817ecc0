package io.belnetia.db;

import c.c.f_2;
import c.c.t;
import io.belnetia.db.model.Bookmark;
import java.util.List;

public interface PageDao {

    f_2<List<Bookmark>> observePages();

    t<List<Bookmark>> loadPages(String query, int limit);

    void insertPage(Bookmark page);

    void insertPages(List<Bookmark> pages);

}
