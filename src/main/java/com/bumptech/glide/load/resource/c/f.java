package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.c_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Loads frames one at a time, delivers each one through the handler at its target time, and
 * releases the previously shown frame with message 2.
 */
class f {
   private final b a_3;
   private final com.bumptech.glide.b.a b;
   private final Handler c;
   private boolean h;
   private boolean e;
   private boolean d = false;
   private c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> f_3;
   private f.a g;

   public f(Context context, b callback, com.bumptech.glide.b.a decoder, int width, int height) {
      this(callback, decoder, (Handler)null, a(context, decoder, width, height, g_2.a(context).a()));
   }

   f(b callback, com.bumptech.glide.b.a decoder, Handler handler, c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> requestBuilder) {
      this.e = false;
      Handler frameHandler;
      // Without a supplied handler, frames are delivered on the main thread to callback c. A
      // supplied handler is used as given.
      if(handler == null) {
         frameHandler = new Handler(Looper.getMainLooper(), new c());
      } else {
         frameHandler = handler;
      }

      this.a_3 = callback;
      this.b = decoder;
      this.c = frameHandler;
      this.f_3 = requestBuilder;
   }

   private static c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> a(Context context, com.bumptech.glide.b.a decoder, int width, int height, com.bumptech.glide.load.engine.bitmap_recycle.c bitmapPool) {
      h frameDecoder = new h(bitmapPool);
      g modelLoader = new g();
      a_2 encoder = com.bumptech.glide.load.resource.a_2.b();
      // Frames are not written to the disk cache.
      return g_2.b(context).a(modelLoader, com.bumptech.glide.b.a.class).a(decoder).a(Bitmap.class).b(encoder).b(frameDecoder).b(true).b(DiskCacheStrategy.NONE).b(width, height);
   }

   // Starts loading the next frame unless stopped or a load is already pending.
   private void e() {
      if(this.d && !this.e) {
         // Setting the pending flag before the request blocks a second load until a(f.a) clears it
         // on arrival.
         this.e = true;
         this.b.a();
         // The target time is on the uptime clock, matching sendMessageAtTime. For example, uptime
         // 5000 plus 100 means the frame is shown at 5100.
         long targetTime = SystemClock.uptimeMillis() + (long)this.b.b();
         f.a target = new f.a(this.c, this.b.d(), targetTime);
         // Each request gets a new random-UUID key, so no two frame requests share a signature.
         c_2 request = this.f_3.b(new f.d());
         request.a(target);
      }

   }

   /**
    * Does nothing if already running. Clears h so frames are shown again after c().
    */
   public void a() {
      if(!this.d) {
         this.d = true;
         this.h = false;
         this.e();
      }
   }

   /**
    * Throws on null. The transformation applies only to requests started after this call.
    */
   public void a(com.bumptech.glide.load.f<Bitmap> transformation) {
      if(transformation == null) {
         throw new NullPointerException("Transformation must not be null");
      } else {
         this.f_3 = this.f_3.c(new com.bumptech.glide.load.f[]{transformation});
      }
   }

   /**
    * After c() an arriving frame is released without being shown. Otherwise it becomes current and
    * the old frame is released only after the swap. The next load then starts.
    */
   void a(f.a frame) {
      if(this.h) {
         Message message = this.c.obtainMessage(2, frame);
         message.sendToTarget();
      } else {
         f.a previous = this.g;
         this.g = frame;
         this.a_3.b(frame.b);
         if(previous != null) {
            Message message = this.c.obtainMessage(2, previous);
            message.sendToTarget();
         }

         this.e = false;
         this.e();
      }

   }

   /**
    * Only stops further loads. A pending frame still arrives, and the current frame is kept.
    */
   public void b() {
      this.d = false;
   }

   /**
    * Stops scheduling, releases the current frame, and sets h so a frame still loading is released
    * when it arrives instead of being shown.
    */
   public void c() {
      this.b();
      if(this.g != null) {
         g_2.a(this.g);
         this.g = null;
      }

      this.h = true;
   }

   /**
    * Null before the first frame arrives and after c().
    */
   public Bitmap d() {
      Bitmap bitmap;
      if(this.g != null) {
         bitmap = this.g.a();
      } else {
         bitmap = null;
      }

      return bitmap;
   }

   // Message 1 delivers a loaded frame, message 2 clears a frame that is no longer shown.
   private class c implements Handler.Callback {
      @Override
      public boolean handleMessage(Message message) {
         boolean handled;
         if(message.what == 1) {
            f.a frame = (f.a)message.obj;
            f.this.a(frame);
            handled = true;
         } else {
            if(message.what == 2) {
               g_2.a((f.a)message.obj);
            }

            handled = false;
         }

         return handled;
      }
   }

   static class a extends com.bumptech.glide.request.b.g<Bitmap> {
      private Bitmap d;
      private final Handler a;
      private final int b;
      private final long c;

      public a(Handler handler, int index, long targetTime) {
         this.a = handler;
         this.b = index;
         this.c = targetTime;
      }

      public Bitmap a() {
         return this.d;
      }

      /**
       * A target time already in the past is delivered as soon as the handler is free.
       */
      @Override
      public void a(Bitmap resource, com.bumptech.glide.request.a.c<? super Bitmap> transition) {
         this.d = resource;
         Message message = this.a.obtainMessage(1, this);
         Handler handler = this.a;
         long targetTime = this.c;
         handler.sendMessageAtTime(message, targetTime);
      }
   }

   static class d implements b_2 {
      private final UUID a;

      public d() {
         this(UUID.randomUUID());
      }

      d(UUID uuid) {
         this.a = uuid;
      }

      @Override
      public void a(MessageDigest digest) throws UnsupportedEncodingException {
         throw new UnsupportedOperationException("Not implemented");
      }

      /**
       * Keys match only on equal UUIDs, so two keys built with the no-argument constructor never
       * match.
       */
      @Override
      public boolean equals(Object other) {
         boolean equal;
         if(other instanceof f.d) {
            f.d key = (f.d)other;
            equal = key.a.equals(this.a);
         } else {
            equal = false;
         }

         return equal;
      }

      @Override
      public int hashCode() {
         return this.a.hashCode();
      }
   }

   /**
    * Receives the index of the frame that has just become current, on the handler's thread.
    */
   public interface b {
      void b(int index);
   }
}
