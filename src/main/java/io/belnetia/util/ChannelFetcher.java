package io.belnetia.util;

import android.content.Context;

import app.crypto.XorDecoder;

import b.c.b.B;
import b.c.b.q;

import com.fensadex.net.HttpExecutor;
import com.fensadex.video.ItemLoader;
import com.fensadex.video.VideoItem;

import java.util.List;
import java.util.Locale;

public class ChannelFetcher implements ItemLoader<VideoItem> {

    @Override
    public List<VideoItem> loadItems(Context context, int page) {
        d.D session = buildRequest(context, page);
        d.L.a_2 requestBuilder = new d.L.a_2();
        requestBuilder.a(session);
        d.L request = requestBuilder.a();
        d.P response = HttpExecutor.getInstance()
                .execute(request);
        if (response.w()) {
            String body = response.r()
                    .w();
            q gson = new q();
            List<VideoItem> data = gson.a(new B().a(body).b().a(XorDecoder.decode(new byte[]{}, "")).b().a(XorDecoder.decode(new byte[]{}, "")), new ChannelListType(this).b());
            return data;
        }
        return null;
    }

    public d.D buildRequest(Context context, int page) {
        d.D.a_2 builder = new d.D.a_2();
        builder.e(XorDecoder.decode(new byte[]{}, ""));
        builder.c(XorDecoder.decode(new byte[]{}, ""));
        builder.a(1443);
        builder.a(XorDecoder.decode(new byte[]{}, ""));
        builder.b(XorDecoder.decode(new byte[]{}, ""),
                Locale.getDefault()
                        .getCountry());
        builder.b(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        builder.b(XorDecoder.decode(new byte[]{}, ""),
                String.valueOf(AppUtils.getVersionCode(context)));
        builder.b(XorDecoder.decode(new byte[]{}, ""),
                AppUtils.getInstallId(context));
        builder.b(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
        builder.b(XorDecoder.decode(new byte[]{}, ""), String.valueOf(page));
        return builder.a();
    }
}
