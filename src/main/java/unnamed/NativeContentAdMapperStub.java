/*
 * Handles incoming Binder transactions for the native content ad mapper by matching the code and
 * calling the abstract method it stands for. Getter codes write a no-exception header and then the
 * result. Codes that take arguments read strong binders from the request and unwrap each with
 * b90.a.D before the call. Codes 17, 18 and any other unlisted code return false.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;

import java.util.List;

/**
 * A stub dispatching INativeContentAdMapper calls received over Binder.
 */
public abstract class NativeContentAdMapperStub extends BinderBase implements uo0 {
  public NativeContentAdMapperStub() {
    super("com.google.android.gms.ads.internal.mediation.client.INativeContentAdMapper");
  }

  @Override
  public final boolean dispatchTransaction(int transactionCode, Parcel in, Parcel out, int flags) {
    // Every handled code returns true after writing its reply.
    switch (transactionCode) {
      case 2:
        String headline = b();
        // The no-exception header is written after the method returns and before the payload,
        // because the caller reads the header first.
        out.writeNoException();
        out.writeString(headline);
        return true;
      case 3:
        List images = g();
        out.writeNoException();
        out.writeList(images);
        return true;
      case 4:
        String body = c();
        out.writeNoException();
        out.writeString(body);
        return true;
      case 5:
        IInterface icon = Y();
        out.writeNoException();
        // Interface results go through p03.c, booleans through p03.a and bundles through p03.g,
        // instead of the plain Parcel writers used for strings and lists.
        p03.c(out, icon);
        return true;
      case 6:
        String callToAction = d();
        out.writeNoException();
        out.writeString(callToAction);
        return true;
      case 7:
        String advertiser = l();
        out.writeNoException();
        out.writeString(advertiser);
        return true;
      case 8:
        // Code 8 returns nothing, so only the no-exception header is written.
        recordImpression();
        out.writeNoException();
        return true;
      case 9:
        // Codes 9, 10 and 14 each read a single strong binder and unwrap it with b90.a.D before
        // calling B, S or t.
        B(b90.a.D(in.readStrongBinder()));
        out.writeNoException();
        return true;
      case 10:
        S(b90.a.D(in.readStrongBinder()));
        out.writeNoException();
        return true;
      case 11:
        boolean overridingClickHandling = x();
        out.writeNoException();
        p03.a(out, overridingClickHandling);
        return true;
      case 12:
        boolean overridingImpressionRecording = z();
        out.writeNoException();
        p03.a(out, overridingImpressionRecording);
        return true;
      case 13:
        Bundle extras = e();
        out.writeNoException();
        p03.g(out, extras);
        return true;
      case 14:
        t(b90.a.D(in.readStrongBinder()));
        out.writeNoException();
        return true;
      case 15:
        IInterface adChoicesContent = u();
        out.writeNoException();
        p03.c(out, adChoicesContent);
        return true;
      case 16:
        IInterface videoController = getVideoController();
        out.writeNoException();
        p03.c(out, videoController);
        return true;
      // Codes 17 and 18 fall into the default branch, and returning false reports the transaction
      // as not handled here.
      case 17:
      case 18:
      default:
        return false;
      case 19:
        IInterface headlineOrigin = a();
        out.writeNoException();
        p03.c(out, headlineOrigin);
        return true;
      case 20:
        IInterface videoController1 = s();
        out.writeNoException();
        p03.c(out, videoController1);
        return true;
      case 21:
        IInterface mediaView1 = f();
        out.writeNoException();
        p03.c(out, mediaView1);
        return true;
      case 22:
        // Java evaluates the arguments left to right, so the three binders are read in the order
        // the caller wrote them.
        y(b90.a.D(in.readStrongBinder()), b90.a.D(in.readStrongBinder()),
            b90.a.D(in.readStrongBinder()));
        out.writeNoException();
        return true;
    }
  }
}
