package androidx.databinding;

/**
 * The app's binding component type, which the data binding build step normally generates. The app
 * declares no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
