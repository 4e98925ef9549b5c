CREATE TABLE IF NOT EXISTS usuarios(login VARCHAR(20) PRIMARY KEY, nombre VARCHAR(60), clave VARCHAR(20), reportes BOOLEAN);
MERGE INTO usuarios KEY(login) VALUES ('ana', 'Ana Torres', 'ana123', TRUE), ('luis', 'Luis Paz', 'luis123', FALSE);
CREATE TABLE IF NOT EXISTS ventas(id INT PRIMARY KEY, region VARCHAR(20), ciudad VARCHAR(20), unidades INT, importe DECIMAL(10,2));
MERGE INTO ventas KEY(id) VALUES (1, 'Norte', 'Monterrey', 120, 15400.50), (2, 'Norte', 'Saltillo', 45, 5230.25),
    (3, 'Sur', 'Merida', 80, 9800.00), (4, 'Sur', 'Oaxaca', 30, 2750.75);
