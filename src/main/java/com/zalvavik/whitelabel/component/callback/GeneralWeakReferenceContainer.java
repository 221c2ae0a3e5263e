package com.zalvavik.whitelabel.component.callback;

import java.lang.ref.WeakReference;

/**
 * Generic wrapper for weak references that provides a null safe way to collect data
 */
public class GeneralWeakReferenceContainer<E>
{
    private WeakReference<E> wr;

    public GeneralWeakReferenceContainer(E dataToStore)
    {
        this.wr = new WeakReference<E>(dataToStore);
    }

    public E getReference()
    {
        // Returns null both when the referent has been collected and when null was stored.
        return wr == null ? null : wr.get();
    }
}
