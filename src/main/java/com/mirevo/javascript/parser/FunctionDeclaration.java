/*
 * Holds a function's name, parameter names and comment as passed to the package-private
 * constructor; the getters return the stored references, including the array itself.
 */
package com.mirevo.javascript.parser;

public class FunctionDeclaration
{
    private String funName;
    private String[] paraNames;
    private String funComment;

    FunctionDeclaration(String funName, String[] paraNames, String funComment)
    {
        this.funName = funName;
        this.paraNames = paraNames;
        this.funComment = funComment;
    }

    public String getFunName()
    {
        return funName;
    }

    public String[] getParaName()
    {
        return paraNames;
    }

    public String getFuncComment()
    {
        return funComment;
    }
}
