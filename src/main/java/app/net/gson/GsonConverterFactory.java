package app.net.gson;

import b.c.b.K;
import b.c.b.q;

import d.O;
import d.S;

import g.d_2;
import g.r;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Hands out converters in both directions that share one gson instance; an adapter is looked up
 * for each declared type.
 */
public final class GsonConverterFactory extends d_2.a_2 {
  /**
   * Create an instance using a default {@link q} instance for conversion.
   */
  public static GsonConverterFactory create() {
    return create(new q());
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static GsonConverterFactory create(q gson) {
    return new GsonConverterFactory(gson);
  }

  private final q gson;

  private GsonConverterFactory(q gson) {
    // Fails at construction rather than at the first conversion.
    if (gson == null) throw new NullPointerException("gson == null");
    this.gson = gson;
  }

  @Override public d_2<S, ?> a(Type type,
      Annotation[] annotations, r retrofit) {
    // Annotations and retrofit are ignored; only the declared type picks the adapter.
    K adapter = gson.a(b.c.b.c.a_2.a(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }

  @Override public d_2<?, O> a(Type type, Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations, r retrofit) {
    K adapter = gson.a(b.c.b.c.a_2.a(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
