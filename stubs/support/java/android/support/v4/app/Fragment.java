package android.support.v4.app;

/**
 * Stands for the Android Support Library's Fragment, the base class of Glide 3's SupportRequestManagerFragment,
 * which the JVM loads when it checks Glide's RequestManagerRetriever. On a device Jetifier points Glide at androidx;
 * here no instance is ever made (see FragmentActivity).
 */
public class Fragment {
}
