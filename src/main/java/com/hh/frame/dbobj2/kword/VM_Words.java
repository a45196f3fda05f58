package com.hh.frame.dbobj2.kword;

import java.util.LinkedList;
import java.util.List;

/**
 * VelocityTemplate语义补全
 *
 */

class VM_Words {

    /**
     * Builds a new list on each call, so callers can modify it freely; each entry is a two-element
     * array holding a label and the Velocity snippet text, and the nine entries stay in insertion
     * order.
     */
    public static List<String[]> VM_KWORDS(){
        List<String[]> list = new LinkedList<>();
        // The label is the bare keyword; the snippet chains #if, #elseif, #else and #end, with two
        // newlines between directives leaving a blank line for each body.
        list.add(new String[]{
                "if",
                "" +
                        ""
                        +"#if( $flag == 1 )" +
                        "\n" +
                        "\n" +
                        "#elseif( $flag == \"a\" )" +
                        "\n" +
                        "\n" +
                        "#else" +
                        "\n" +
                        "\n" +
                        "#end"

        });

        // Labels after the first pad the keyword and append a description after "--", so several
        // entries can share "for" or "set".
        list.add(new String[]{
                "for       --范围循环",""
                + "#foreach( $item  in [1..10] )\n $item\n#end"
        });
        // The #else branch of #foreach renders when $items has no elements.
        list.add(new String[]{
                "for       --普通循环",""
                + " #foreach ( $item in $items ) \n$item\n #else \nno item \n#end"
        });
        list.add(new String[]{
                "for       --数组列表循环",""
                + "#foreach( $item in [\"Not\",$my,\"fault\"] )\n $item \n#end"
        });

        list.add(new String[]{
                "set       --变量引用",""
                + "#set( $obj.name = $test )"
        });
        list.add(new String[]{
                "set       --字符串",""
                + "#set( $test = \"cnzz\" )"
        });

        list.add(new String[]{
                "set       --数组",""
                + "#set( $array = [\"array\",1,$test] )"
        });
        list.add(new String[]{
                "set       --集合",""
                + "#set( $obj = {\"name\":\"Cnzz\",\"age\":18} )"
        });

        // Pairs "$" with the braced reference form.
        list.add(new String[]{
                "$",""
                + "${ name }"
        });

        return list;
    }
}
