package com.jidesoft.converter;

/**
 * The context a chooser panel is given to turn its items into text. The panels of this library show
 * items by their <code>toString()</code>, so the context only identifies the caller's choice.
 */
public class ConverterContext {
}
