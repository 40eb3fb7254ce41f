// Stand-in for the generated data-binding mapper: layout name to binding class.
package androidx.databinding;

import java.util.Map;

final class DataBinderMapperImpl {
    static final Map<String, String> BINDINGS = Map.of(
            "fragment_rd_detail", "app.shared.core.databinding.FragmentRdDetailBinding",
            "fragment_info_mf", "ai.meltabex.android.databinding.InfoMfFragmentBinding");

    private DataBinderMapperImpl() {}
}
