package com.health.zc.commonlibrary.delegate;

/** Marks the row beans of the multi-type lists that AdapterDelegatesManager splits by delegate. */
public interface IData {
}
