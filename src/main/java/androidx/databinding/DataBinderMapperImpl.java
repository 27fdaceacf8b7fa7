package androidx.databinding;

/**
 * The mapper the data binding runtime loads by this name, which the data binding build step
 * normally generates: it hands layouts to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.evdetix.tego.androidtv.DataBinderMapperImpl());
    }
}
