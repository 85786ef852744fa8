package androidx.databinding;

/**
 * The component handed to the binding classes. Every binding adapter of the app is static, so it
 * provides no adapter instances.
 */
public interface DataBindingComponent {
}
