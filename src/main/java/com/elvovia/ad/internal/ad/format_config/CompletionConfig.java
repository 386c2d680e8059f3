/*
 * Wraps a single CompletionAction so FormatConfig can hold it as its completion.
 */
package com.elvovia.ad.internal.ad.format_config;

public class CompletionConfig {
    public final CompletionAction action;

    public CompletionConfig(CompletionAction action) {
        this.action = action;
    }
}
