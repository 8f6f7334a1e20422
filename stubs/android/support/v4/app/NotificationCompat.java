// Stand-in for the support library v4 NotificationCompat: only its Builder, with the ProGuard-shortened
// members this app calls (a(PendingIntent) = setContentIntent, a(int) = setSmallIcon, a(Bitmap) =
// setLargeIcon, a(long) = setWhen, a(boolean) = setAutoCancel, a(CharSequence) = setContentTitle,
// b(CharSequence) = setContentText, a() = build). It hands on to the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder frame;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            frame = new Notification.Builder(context);
        }

        /** setContentIntent(PendingIntent) */
        public Builder a(PendingIntent intent) {
            frame.setContentIntent(intent);
            return this;
        }

        /** setSmallIcon(int) */
        public Builder a(int icon) {
            frame.setSmallIcon(icon);
            return this;
        }

        /** setLargeIcon(Bitmap) */
        public Builder a(Bitmap icon) {
            frame.setLargeIcon(icon);
            return this;
        }

        /** setWhen(long) */
        public Builder a(long when) {
            frame.setWhen(when);
            return this;
        }

        /** setAutoCancel(boolean) */
        public Builder a(boolean autoCancel) {
            frame.setAutoCancel(autoCancel);
            return this;
        }

        /** setContentTitle(CharSequence) */
        public Builder a(CharSequence title) {
            frame.setContentTitle(title);
            return this;
        }

        /** setContentText(CharSequence) */
        public Builder b(CharSequence text) {
            frame.setContentText(text);
            return this;
        }

        /** build() */
        public Notification a() {
            return frame.build();
        }
    }
}
