/*
 * Declares accept and reject tests for an Item, and loading a Flow of FilterResult from a
 * FilterSpec.
 */
package app.ui.filter;

import items.Item;

import results.FilterResult;

import specs.FilterSpec;

import streams.Flow;

public interface FilterCallback {

    boolean accepts(Item item);

    boolean rejects(Item item);

    Flow<FilterResult> load(FilterSpec spec);
}
