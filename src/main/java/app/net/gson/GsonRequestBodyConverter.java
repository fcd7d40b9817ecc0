package app.net.gson;

import b.c.b.K;
import b.c.b.q;

import d.F;
import d.O;

import e.g_2;

import g.d_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter<T> implements d_2<T, O> {
  private static final F MEDIA_TYPE = F.a("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final q gson;
  private final K<T> adapter;

  GsonRequestBodyConverter(q gson, K<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public O a(T value) throws IOException {
    g_2 buffer = new g_2();
    // Encodes with UTF-8 to match the charset declared in MEDIA_TYPE.
    Writer writer = new OutputStreamWriter(buffer.m(), UTF_8);
    b.c.b.d.d_2 jsonWriter = gson.a(writer);
    adapter.a(jsonWriter, value);
    // Must come before the buffer is read, since an OutputStreamWriter holds encoded bytes back
    // until flushed or closed.
    jsonWriter.close();
    return O.a(MEDIA_TYPE, buffer.o());
  }
}
