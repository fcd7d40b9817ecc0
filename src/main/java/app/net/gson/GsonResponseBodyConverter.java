package app.net.gson;

import b.c.b.K;
import b.c.b.q;
import b.c.b.x;

import d.S;

import g.d_2;

import java.io.IOException;

final class GsonResponseBodyConverter<T> implements d_2<S, T> {
  private final q gson;
  private final K<T> adapter;

  GsonResponseBodyConverter(q gson, K<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T a(S value) throws IOException {
    b.c.b.d.b_2 reader = gson.a(value.s());
    try {
      T result = adapter.a(reader);
      // Content left after the first value fails the conversion instead of being dropped.
      if (reader.G() != b.c.b.d.c_2.END_DOCUMENT) {
        throw new x("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      value.close();
    }
  }
}
