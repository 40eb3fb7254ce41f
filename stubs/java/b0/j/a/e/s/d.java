// Stands in for an obfuscated library base class (b0.j.a.e.s.d) of TransferInEnterPayerUpiIdFragment: the code
// uses it as a plain Fragment (onCreate, onCreateView, onViewCreated, activityViewModels).
package b0.j.a.e.s;

public class d extends androidx.fragment.app.Fragment {
}
