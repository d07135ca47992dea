package androidx.databinding;

/**
 * Written by the data-binding annotation processor in a Gradle build; the runtime AAR does not ship it.
 * It declares no binding adapters here.
 */
public interface DataBindingComponent {
}
