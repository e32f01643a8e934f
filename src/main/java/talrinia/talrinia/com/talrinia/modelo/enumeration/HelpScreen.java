/*
 * Help screen identifiers: one main help screen, one rent guide, and a set of general help topics
 * that differ only by constant name.
 */
package talrinia.talrinia.com.talrinia.modelo.enumeration;

public enum HelpScreen {
    MAIN_HELP, GUIDE_RENT, GENERAL_HELP_REGLAS_COMUNIDAD,  GENEERAL_HELP_REGISTRO_LOGIN,
    GENERAL_HELP_PUBLICAR_PRENDAS, GENERAL_HELP_ALQUILER_PASO_A_PASO, GENERAL_HELP_ENVIOS,
    GENERAL_HELP_INGRESOS_Y_PAGOS, GENERAL_HELP_PRECIO_Y_FIANZA, GENERAL_HELP_CODIGO_DEVOLUCION,
    GENERAL_HELP_CONTACTA
    ;

}
