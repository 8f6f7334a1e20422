// Stand-in for the support library v4 NotificationCompat: only its Builder, with the members this app
// calls (setContentIntent, setSmallIcon, setLargeIcon, setWhen, setAutoCancel, setContentTitle,
// setContentText, build). It hands on to the framework's Notification.Builder.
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

        public Builder setContentIntent(PendingIntent intent) {
            frame.setContentIntent(intent);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            frame.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            frame.setLargeIcon(icon);
            return this;
        }

        public Builder setWhen(long when) {
            frame.setWhen(when);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            frame.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            frame.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            frame.setContentText(text);
            return this;
        }

        public Notification build() {
            return frame.build();
        }
    }
}
