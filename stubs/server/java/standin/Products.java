/*
 * Part of the stand-in server (stubs/): the interfaces of the products module.
 */
package standin;

class Products {

    static void register() {
    }
}
