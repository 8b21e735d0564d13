/*
 * Stand-in for the app's Firestore helper (Firestore is a Google service that is not rebuilt here):
 * init reports completion at once, and the "database" holds nothing.
 */
package cloud;

public class FirestoreHelper {

    public interface Callback {
        void onComplete();
    }

    /** The client; terminate() releases it. */
    public static class Firestore {
        public void terminate() {
        }
    }

    public static FirestoreHelper instance;

    public Firestore firestore = new Firestore();

    public static FirestoreHelper getInstance() {
        if (instance == null) {
            instance = new FirestoreHelper();
        }
        return instance;
    }

    public void init(Callback callback) {
        callback.onComplete();
    }
}
