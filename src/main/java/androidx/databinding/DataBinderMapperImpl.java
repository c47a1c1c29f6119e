package androidx.databinding;

/**
 * What the data binding compiler generates: DataBindingUtil creates it by name and asks it for every binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.gg.ec.android.DataBinderMapperImpl());
    }
}
