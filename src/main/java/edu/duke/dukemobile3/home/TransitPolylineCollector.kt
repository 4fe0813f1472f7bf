/*
 * Collects non-null polylines into the list held by a shared Ref and drops nulls.
 */
package edu.duke.dukemobile3.home

import com.google.android.gms.maps.model.Polyline
import kotlin.jvm.internal.Ref

internal class TransitPolylineCollector(private val transitPolylines: Ref.ObjectRef<ArrayList<Polyline>>) : (Polyline?) -> Unit {

    override fun invoke(polyline: Polyline?) {
        if (polyline != null) {
            // The element is read on every call, so if the Ref is pointed at a new list, later
            // polylines go there.
            transitPolylines.element.add(polyline)
        }
    }
}
