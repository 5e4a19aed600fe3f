package androidx.databinding;

/**
 * auto-generated: the mapper DataBindingUtil loads, joining the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.meldavan.container.DataBinderMapperImpl());
  }
}
