package com.zalderio.lspoof.utils;

import com.google.tagmanager.Container;

/**
 * The Class ContainerHolderSingleton.
 */
public class ContainerHolderSingleton {

    /** The container. */
    private static Container container;

    /**
     * Instantiates a new container holder singleton.
     */
    private ContainerHolderSingleton() { }

    /**
     * Gets the container.
     *
     * @return the container
     */
    public static Container getContainer() {
        // Returns null until setContainer has been called.
        return container;
    }

    /**
     * Sets the container.
     *
     * @param c
     *            the new container
     */
    public static void setContainer(Container c) {
        // Static field shared by the whole process; a later call replaces the earlier container.
        container = c;
    }
}
