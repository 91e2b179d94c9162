// Stand-in for Google Tag Manager's Container (stubs/tagmanager): only ContainerHolderSingleton
// names it.
package com.google.tagmanager;

public class Container {
}
