package androidx.databinding;

/**
 * auto-generated: the data binding compiler writes this interface into each app.
 */
public interface DataBindingComponent {
}
