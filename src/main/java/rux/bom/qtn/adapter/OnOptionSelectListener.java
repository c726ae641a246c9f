/*
 * Reports a tapped picklist option from a view holder to the adapter.
 */
package rux.bom.qtn.adapter;

import rux.bom.OptData;

interface OnOptionSelectListener {
    void onSelectOption(OptData optData);
}
