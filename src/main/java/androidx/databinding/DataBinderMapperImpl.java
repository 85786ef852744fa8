package androidx.databinding;

/**
 * The root mapper that DataBindingUtil loads: it starts from the app's mapper, which collects the
 * mappers of the libraries it uses.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.branerix.ln.nonconformancereporting.DataBinderMapperImpl());
  }
}
