/*
 * Prints a file name cut from a fixed path and a servlet path with its leading slash and last
 * seven characters removed.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.util.StringUtils;

public class Test {

    /*
     * Ciclo principal de la aplicacion.
     * 
     * @param args
     */
    public static void main(String[] args) {

        String archivoAux = "/home/usr/text.doc";
        // A leading slash picks "/" as separator, so "/home/usr/text.doc" yields "text.doc".
        if (archivoAux.substring(0, 1).equals("/")) {

            System.out.println(StringUtils.getString(archivoAux.substring(archivoAux
                    .lastIndexOf("/") + 1), 100));
        } else {

            System.out.println(StringUtils.getString(archivoAux.substring(archivoAux
                    .lastIndexOf("\\") + 1), 100));
        }
        
        String aux1 = "/RolServlet";
        // "/RolServlet" has length 11, so substring(1, 4) gives "Rol".
        aux1 = aux1.substring(1,aux1.length()-7);
        System.out.println(aux1);

    }
}
