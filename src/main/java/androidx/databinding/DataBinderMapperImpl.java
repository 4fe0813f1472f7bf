package androidx.databinding;

/**
 * The app's binder mapper that DataBindingUtil loads: it hands on to the giving module's mapper, the only one
 * with bindings, which brings in its own dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Without this registration DataBindingUtil finds no binding for the module's layouts.
    addMapper(new edu.duke.giving_to_duke.DataBinderMapperImpl());
  }
}
