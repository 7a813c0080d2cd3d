/*
 * Gives parsing code a template provider of parsed values and the error handler to report through.
 */
package app.parsing;

import templates.TemplateProvider;

public interface ParsingEnvironment {
    
    TemplateProvider<ParsedValue<?>> getTemplates();

    ErrorHandler getErrorHandler();

}
