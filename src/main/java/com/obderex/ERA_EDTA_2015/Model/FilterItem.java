/*
 * Serializable pair of a filter text and an applied flag; the fields are public and also reachable
 * through accessors, so both routes read and write the same state.
 */
package com.obderex.ERA_EDTA_2015.Model;

import java.io.Serializable;

public class FilterItem implements Serializable
{
    public String FilterText;
    /**
     * Defaults to false, and the one-argument constructor leaves it that way, so a new item stays
     * unapplied until setFilterIsApplied(true) is called.
     */
    public boolean FilterIsApplied;

    public FilterItem()
    {
    }

    public FilterItem(String _Text)
    {
        this.FilterText = _Text;
    }

    public String getFilterText()
    {
        return FilterText;
    }

    public void setFilterText(String filterText)
    {
        FilterText = filterText;
    }

    public boolean isFilterIsApplied()
    {
        return FilterIsApplied;
    }

    public void setFilterIsApplied(boolean filterIsApplied)
    {
        FilterIsApplied = filterIsApplied;
    }
}
